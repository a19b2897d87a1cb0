/*
 * Kind 0 hands YouTubeHistoryService.callAuthorized a kind-1 copy of this task. Any other kind
 * does the work: it reads the feedback token from the first history page, checks sign-in for the
 * video, sends the token and records the video id in SIGN_IN_CACHE.
 */
package dev.prilaria.tv.content.youtube;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VideoActionTask implements Function0 {
    public final int kind;
    public final String videoId;
    public final YouTubeHistoryService owner;

    public VideoActionTask(YouTubeHistoryService owner, String videoId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.videoId = videoId;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            default: {
                String str = this.owner.fetchHistoryPage(null).getClearFeedbackToken();
                if (str == null) {
                    YouTubeHistoryService.Companion.throwUnavailable();
                    // If throwUnavailable ever returns, throw null raises NullPointerException, so
                    // a null token never reaches sendFeedback.
                    throw null;
                }
                String token = this.videoId;
                this.owner.requireSignedIn(token);
                this.owner.sendFeedback(str);
                YouTubeHistoryService.Companion.getSIGN_IN_CACHE().incrementOwnerCount(token);
                break;
            }
            case 0:
                this.owner.callAuthorized(this.videoId, null, new VideoActionTask(this.owner, this.videoId, 1));
        }
        return Unit.INSTANCE;
    }
}
