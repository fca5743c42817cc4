// Stand-in for the playlist library's progress listener: told the progress about once a second while playing.
package com.mymusic.playlistcore.listener

import com.mymusic.playlistcore.data.MediaProgress

interface ProgressListener {
    fun onProgressUpdated(mediaProgress: MediaProgress): Boolean
}
