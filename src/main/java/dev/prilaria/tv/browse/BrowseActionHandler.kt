/*
 * Runs one callback for a VideoDetailPage, chosen by mode. Mode 0 puts loadingRow into ERROR_STATE
 * at index 0. Modes 1 and 2 put it into LOADING_STATE, but only when the given id equals the page
 * video's id. Any other mode plays the resolved video at the given Long index.
 */
package dev.prilaria.tv.browse

public class BrowseActionHandler(
    public val viewModel: VideoDetailPage,
    // Selects which callback this instance runs.
    public val mode: Int,
) : Function1<Any?, Any> {

    override fun invoke(arg: Any?): Any {
        when (mode) {
            0 -> {
                arg as DataEvent
                viewModel.loadingRow.setState(0, VideoDetailPage.ERROR_STATE)
            }
            1 -> {
                val childId = arg as String
                if (childId == viewModel.video.id) {
                    viewModel.loadingRow.setState(0, VideoDetailPage.LOADING_STATE)
                }
            }
            2 -> {
                val childId = arg as String
                if (childId == viewModel.video.id) {
                    viewModel.loadingRow.setState(0, VideoDetailPage.LOADING_STATE)
                }
            }
            else -> {
                val index = arg as Long
                viewModel.actions.playVideoAt(viewModel.resolveVideo(), index)
            }
        }
        // Every mode returns Unit.
        return Unit
    }

    /** Plays the video from a timestamp picked in the description sheet. */
    fun seekTo(cue: Cue) = invoke(cue.positionMs)
}
