package com.lornevo.mx.video.mxlite.player.util;

/**
 * Implemented by MainActivity. It declares nothing, and nothing calls through it.
 */
public interface ActivityListener {
}
