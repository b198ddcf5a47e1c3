package tv.dorvonor.core.net

/** Three buckets: friends, the requests you received, and the requests you sent. */
data class Friends(
    val friends: List<PublicProfile>,
    val incoming: List<FriendRequest>,
    val outgoing: List<FriendRequest>,
)
