// Stand-in for GSYVideoPlayer's ExoPlayer engine (tv.danmaku.ijk.media.exo2), which no registry
// here serves: the type the app picks with PlayerFactory. The stand-in player always plays through
// android.widget.VideoView.
package tv.danmaku.ijk.media.exo2

class Exo2PlayerManager
