package app.artwork

/** What a piece of art is; [ArtImageLoaders.buildUrl] picks the URL shape by it. */
enum class ImageKind { POSTER, BACKDROP, STILL, FACE, LOGO, TRAILER }
