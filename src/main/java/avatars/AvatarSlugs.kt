package avatars

/** Ids of the avatar art the app bundles; the art itself is not in this repository, so none. */
val avatarSlugs: List<String> = emptyList()
