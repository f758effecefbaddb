/*
 * Builds a Coil ImageLoader for a context with the builder's default settings.
 */
package im.actor.core.utils

import android.content.Context
import coil.ImageLoader

fun buildImageLoader(context: Context): ImageLoader = ImageLoader.Builder(context).build()
