/*
 * Undoes a registration when disposed, with kind choosing how target and resource are treated.
 * Kind 0 either releases a back-callback group's handle or shuts down the closeables in its
 * registry and cancels its controllers. Kinds 1 and 2 drop a listener or a callback, kind 3 posts
 * a task for a player session, and kind 4 detaches an attachment. Kinds 5 to 8 remove an animation
 * member, a child or an animation, and any other kind passes the observer to the owner's
 * lifecycle.
 */
package app.runtime

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import androidx.lifecycle.LifecycleOwner
import animation.AnimatedValue
import animation.AnimationData
import animation.AnimationGroup
import animation.DeferredAnimation
import animation.TransitionAnimation
import animation.TransitionNode
import compose.ListenerHost
import dispatch.LifecycleObserverBase
import app.dispatch.SessionController
import host.HostRefs
import input.IndexedTask
import player.PlayerSession
import app.player.ProfileState2
import render.AttachmentSlot
import runtime.EffectResult
import surface.Attachment
import text.CallbackHolder
import util.Tasks
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

class DisposableAction(
    val kind: Int,
    val target: Any?,
    val resource: Any?
) : EffectResult {

    override fun dispose() {
        when (kind) {
            0 -> {
                val hostRefs = target as HostRefs
                val group = resource as BackCallbackGroup
                // A set primary reference means only the group's handle is released, and the
                // registry is left alone.
                if (hostRefs.primary != null) {
                    group.handle.release()
                    return
                }
                // With neither reference set, dispose throws IllegalStateException.
                if (hostRefs.secondary == null) {
                    throw IllegalStateException("Unreachable".toString())
                }
                val registry = group.registry
                val controllers = registry.controllers
                val closeables = registry.closeables
                val iterator = closeables.iterator()
                // Closeables are shut down by type. A type not listed throws
                // IllegalArgumentException, which leaves the later closeables, the list clear and
                // the controllers untouched.
                while (iterator.hasNext()) {
                    val closeable = iterator.next()
                    if (closeable is AutoCloseable) {
                        closeable.close()
                    } else {
                        if (closeable is ExecutorService) {
                            // The common ForkJoinPool is skipped and left running.
                            if (closeable !== ForkJoinPool.commonPool()) {
                                var terminated = closeable.isTerminated()
                                if (!terminated) {
                                    // After shutdown, the loop waits in one-day slices until the
                                    // executor reports that it has terminated.
                                    closeable.shutdown()
                                    var interrupted = false
                                    while (!terminated) {
                                        try {
                                            terminated = closeable.awaitTermination(1L, TimeUnit.DAYS)
                                        } catch (e: InterruptedException) {
                                            // The first interrupt escalates to shutdownNow and
                                            // waiting goes on. The thread's interrupt flag is set
                                            // again once termination is seen.
                                            if (!interrupted) {
                                                closeable.shutdownNow()
                                                interrupted = true
                                            }
                                        }
                                    }
                                    if (interrupted) {
                                        Thread.currentThread().interrupt()
                                    }
                                }
                            }
                        } else {
                            // TypedArray, MediaMetadataRetriever and MediaDrm are recycled or
                            // released, and the loop moves on to the next entry.
                            if (closeable is TypedArray) {
                                closeable.recycle()
                                continue
                            }
                            if (closeable is MediaMetadataRetriever) {
                                closeable.release()
                                continue
                            }
                            if (closeable is MediaDrm) {
                                closeable.release()
                                continue
                            }
                            throw IllegalArgumentException()
                        }
                    }
                }
                // The list is cleared only after every entry has been handled. Each controller is
                // then cancelled in index order, up to the size read before the loop.
                closeables.clear()
                val size = controllers.size
                var index = 0
                while (index < size) {
                    val controller = controllers[index]
                    index++
                    (controller as SessionController).cancel()
                }
                controllers.clear()
                return
            }

            1 -> {
                (target as ListenerHost).listeners.unregister(resource)
                return
            }

            2 -> {
                (target as CallbackHolder).callbacks.remove(resource as Function1<*, *>)
                return
            }

            3 -> {
                val session = target as PlayerSession?
                if (session != null) {
                    val taskHandler = (resource as ProfileState2).taskHandler
                    Tasks.post(taskHandler.executor, IndexedTask(23, session))
                }
                return
            }

            4 -> {
                val attachment = target as Attachment
                attachment.view.detach()
                val slot = resource as AttachmentSlot
                // The slot is cleared only while it still holds this attachment, so an attachment
                // set into it later is kept.
                if (slot.current === attachment) {
                    slot.current = null
                }
                return
            }

            5 -> {
                // Kinds 5, 6 and 8 remove the resource directly from the target's collection,
                // while kind 7 removes the animation held in the deferred animation's data.
                val animationGroup = target as AnimationGroup
                val animatedValue = resource as AnimatedValue
                animationGroup.members.remove(animatedValue)
                return
            }

            6 -> {
                val node = target as TransitionNode
                val child = resource as TransitionNode
                node.children.remove(child)
                return
            }

            7 -> {
                val node = target as TransitionNode
                // When the deferred animation's data state holds null, no animation is removed.
                val data = (resource as DeferredAnimation).dataState.value as AnimationData?
                if (data != null) {
                    node.animations.remove(data.animation)
                }
                return
            }

            8 -> {
                val node = target as TransitionNode
                val animation = resource as TransitionAnimation
                node.animations.remove(animation)
                return
            }

            else -> {
                (target as LifecycleOwner).lifecycle.b(resource as LifecycleObserverBase)
                return
            }
        }
    }
}
