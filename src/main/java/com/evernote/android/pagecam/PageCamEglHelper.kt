/*
 * Sets up an EGL 1.0 OpenGL ES 2 context bound to a window surface that wraps a SurfaceTexture.
 * All creation happens in the constructor, so the display, context and surface exist before any
 * method is called. setEAGLContext makes them current on the calling thread and skips the call
 * when they already are, and releaseEAGLContext unbinds them. deinitGL unbinds, destroys the
 * surface and context, and terminates the display; the handles are unusable afterwards.
 */
package com.evernote.android.pagecam

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

class PageCamEglHelper {
    private var egl = EGLContext.getEGL() as EGL10

    init {
        CAT.d("EglHelper constructor - got EGL")
    }

    private var eglDisplay: EGLDisplay =  egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)

    init {
        CAT.d("EglHelper constructor - got display")
    }

    /**
     * Receives the major and minor EGL version from eglInitialize.
     */
    private val VERSIONS = IntArray(2)
    /**
     * Receives how many configs matched; only the first is used.
     */
    private val MAX_NUMBER_OF_CONFIGS = IntArray(1)
    private val EGL_CONTEXT_CLIENT_VERSION = 12440

    private val CONTEXT_ATTRS = intArrayOf(EGL_CONTEXT_CLIENT_VERSION, 2, 12344)
    /**
     * Requests an ES 2 renderable config with 8 bits for each RGBA channel; EGL_NONE ends the
     * list.
     */
    private val CONFIG = intArrayOf(
        EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        EGL10.EGL_RED_SIZE, 8,
        EGL10.EGL_GREEN_SIZE, 8,
        EGL10.EGL_BLUE_SIZE, 8,
        EGL10.EGL_ALPHA_SIZE, 8,
        EGL10.EGL_NONE)


    private var eglContext: EGLContext
    private lateinit var surfaceTexture: SurfaceTexture
    private lateinit var eglSurface: EGLSurface

    /**
     * Property initialisers and init blocks run in textual order, so egl, eglDisplay and the
     * arrays above are set before this block uses them.
     */
    init {
        egl.eglInitialize(eglDisplay, VERSIONS)
        CAT.d("EglHelper constructor - EGL initialized")

        val configs = arrayOfNulls<EGLConfig>(1)

        // At most one matching config is written into configs.
        egl.eglChooseConfig(eglDisplay, CONFIG, configs, 1, MAX_NUMBER_OF_CONFIGS)
        CAT.d( "EglHelper constructor - chose config")

        val config = configs[0]
        eglContext = egl.eglCreateContext(eglDisplay, config, EGL10.EGL_NO_CONTEXT, CONTEXT_ATTRS)
        CAT.d( "EglHelper constructor - context created")
        surfaceTexture = SurfaceTexture(0)
        CAT.d( "EglHelper constructor - created surface texture")
        eglSurface = egl.eglCreateWindowSurface(eglDisplay, config, surfaceTexture, null)
        CAT.d( "EglHelper constructor - created window surface")
    }

    /**
     * Unbinding first keeps EGL from deferring the destruction of a surface and context that are
     * still current.
     */
    fun deinitGL() {
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        egl.eglDestroySurface(eglDisplay, eglSurface)
        egl.eglDestroyContext(eglDisplay, eglContext)
        egl.eglTerminate(eglDisplay)
    }

    /**
     * EGL tracks the current context per thread, so this is true only on a thread that bound this
     * context with this surface for both reading and drawing.
     */
    fun isCurrentContext(): Boolean =
            eglContext == egl.eglGetCurrentContext() &&
                    eglDisplay == egl.eglGetCurrentDisplay() &&
                    eglSurface == egl.eglGetCurrentSurface(EGL10.EGL_READ) &&
                    eglSurface == egl.eglGetCurrentSurface(EGL10.EGL_DRAW)

    fun releaseEAGLContext() : Boolean =
            egl.eglMakeCurrent(
                    eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT)

    /**
     * Returns true without calling eglMakeCurrent when already current; a failed bind is logged
     * and returned as false.
     */
    fun setEAGLContext() : Boolean {
        CAT.d("EglHelper setEAGLContext - called")
        val isCurrent = isCurrentContext()
        CAT.d("EglHelper setEAGLContext - is current context %b", isCurrent)
        if (!isCurrent) {
            val eglMakeCurrent = egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
            if (!eglMakeCurrent) {
                CAT.d("EglHelper setEAGLContext - make current %b", eglMakeCurrent)
            }
            return eglMakeCurrent
        } else {
            return true
        }
    }
}
