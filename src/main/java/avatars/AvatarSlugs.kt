package avatars

/** Ids of the avatar art the app bundles (each drawn as a plain placeholder), as the stand-in's /api/avatars names them. */
val avatarSlugs: List<String> = listOf("fox", "owl", "comet", "leaf")
