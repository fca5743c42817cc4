// Stand-in for the playlist library's progress listener: told the progress about once a second while playing.
package com.mymusic.playlistcore.a

import com.mymusic.playlistcore.data.b

interface d {
    fun a(mediaProgress: b): Boolean
}
