/*
 * Packs many small callbacks into one class. The integer kind, together with the two captured
 * values first and second, decides which branch runs and how first and second are cast. accept
 * handles selection-parameter updates, surface changes, session actions, load events and subtitle
 * chunks. runCommand wraps session commands in async transforms. The remaining methods score
 * codecs, build extractors, run a codec job, create an HDR track selector and forward analytics
 * events. Each kind must be paired with the matching argument types, because every branch casts
 * without checks and a mismatch throws ClassCastException.
 */
package app.dispatch2

import analytics.BatchHolder
import analytics.ListenerHub
import analytics.PlaybackSource
import analytics.ViewHandle
import android.content.Context
import android.net.Uri
import android.view.Surface
import codec.CandidateInfo
import codec.CodecHost
import codec.CodecLookup
import codec.CodecScorer
import dev.prilaria.tv.player.ExoHost
import dev.prilaria.tv.player.HdrTrackSelector
import dev.prilaria.tv.player.selector
import dev.prilaria.tv.settings.HdrPreference
import eventinfo.EventData
import extractor.ExtractorSetFactory
import extractor.StreamExtractor
import fallback.AudioExtractor
import futures.FutureCallbackRunner
import futures.FutureMapper
import futures.FutureTask2
import futureutil.ContentInfo
import mediacommon.EngineHolder
import mediacommon.EngineRef
import mediacommon.FlagBits
import mediacommon.SelectionParams
import mediacommon.TrackGroupInfo
import mediacommon.TrackOverride
import mediasource.ExtractorProvider
import mediasource.Holder
import mediasource.LoadData
import mediasource.PeriodKey
import mediautil.Consumer
import mediautil.IterationListener
import mediautil.ListenerEvent
import mediautil.RunnableTask
import app.dispatch2.TimelineBuilder
import e9.PathParser
import playlist.PlaylistAddJob
import selection.SelectorFactory
import selection.SelectorHandle
import subtitle.ChunkGroup
import subtitle.ChunkSinkHolder
import subtitle.SampleChunk
import textformat.TextParserFactory

/** Callback whose behaviour is chosen by [kind]; [first] and [second] hold the captured values. */
class MultiTypeCallback(

    @JvmField val kind: Int,

    @JvmField val first: Any?,

    @JvmField val second: Any?,

) : FutureMapper, Consumer, FormatSource, SelectorFactory, RunnableTask, CodecScorer, ExtractorSetFactory,
    IterationListener, ListenerEvent {

    /**
     * This constructor fixes kind to 15 and does not keep eventData. Kind 15 reaches the
     * format-changed branch of invoke.
     */
    constructor(first: ViewHandle, second: EngineHolder, eventData: EventData) : this(15, first, second)

    override fun accept(value: Any) {
        when (kind) {
            1 -> {
                val client = first as ClientRecord
                var params = second as SelectionParams
                val state = value as PlayerState
                // Rebuilds the selection params so that each override refers to the group object
                // held by the current session. With no overrides, the params are passed through
                // unchanged.
                val overrides = params.overrides
                if (!overrides.isEmpty()) {
                    val builder = params.buildUpon().clearOverrides()
                    val iterator = overrides.values.iterator()
                    while (iterator.hasNext()) {
                        val trackOverride = iterator.next() as TrackOverride
                        val group = trackOverride.mediaTrackGroup
                        // get returns null when the session holds no group with this id, and the
                        // original override is then kept.
                        val current = client.sessionState.groupsById.get(group.id) as TrackGroupInfo?
                        // Point the override at the session's group when it has the same id and length.
                        if (current != null && trackOverride.mediaTrackGroup.length == current.length) {
                            // For example, an override on group id "a" of length 3 is rebuilt
                            // around the session's own "a" group of length 3 and keeps the same
                            // indices. If the session's group has length 2 instead, the original
                            // override is kept.
                            builder.addOverride(TrackOverride(current, trackOverride.trackIndices))
                            continue
                        }
                        builder.addOverride(trackOverride)
                    }
                    params = builder.build()
                }
                state.setSelectionParams(params)
            }

            2 -> {
                val client = first as ClientRecord
                // The session must still be alive here.
                client.sessionRef.get() as PlaybackSession
                // A non-null surface is wrapped, and the wrapper is stored on the client before it
                // is set, so the client and the player refer to the same wrapper. A null surface
                // clears both.
                if (second != null) {
                    (value as PlayerState).setSurface(SurfaceWrapper(second as Surface).also { client.surface = it })
                } else {
                    (value as PlayerState).setSurface(null)
                    client.surface = null
                }
            }

            5 -> {
                val client = first as ClientRecord
                val binder = second as BinderToken
                // Nothing happens if the session is gone or has been released.
                val session = client.sessionRef.get() as PlaybackSession?
                if (session != null && !session.isReleased()) {
                    val future = ContentInfo.immediate(true)
                    val action = SessionAction(session, binder, false)
                    val fallback = SessionFallback(0, session)
                    // The future is created already complete with true, so the registered runner
                    // does not wait on any pending work.
                    future.addListener(FutureCallbackRunner(0, future, action), fallback)
                }
            }

            11 -> {
                val record = first as EventRecord
                val loadData = second as LoadData
                (value as Holder).onLoadEvent(record.windowIndex, record.periodId as PeriodKey, loadData)
            }

            else -> {
                val chunkSink = first as ChunkSinkHolder
                val offsetUs = second as java.util.concurrent.atomic.AtomicLong
                val data = value as SampleChunk
                // This branch runs for every kind not listed above. Each chunk is encoded into a
                // ChunkGroup keyed by its start time and is always added to samples.
                val blockSize = ChunkGroup(data.startTimeUs, TextParserFactory.encodeCues(data.cues, data.durationUs))
                chunkSink.samples.add(blockSize)
                val relativeTimeUs = data.endTimeUs
                // An end time equal to -9223372036854775807 leaves offsetUs untouched. Otherwise
                // offsetUs keeps the largest end seen: an unset offset followed by an end of 5000
                // gives 5000, and a later end of 3000 leaves it at 5000.
                if (relativeTimeUs != -9223372036854775807L) {
                    val lastSampleTimeUs =
                        if (offsetUs.get() == -9223372036854775807L) relativeTimeUs
                        else Math.max(offsetUs.get(), relativeTimeUs)
                    offsetUs.set(lastSampleTimeUs)
                }
                val timeUs = chunkSink.seekTimeUs
                // With seekTimeUs at 4000, a chunk ending at 3000 is only stored, while one ending
                // at 5000 is also written. An end time of -9223372036854775807 is below any set
                // seek time, so such a chunk is not written.
                if (timeUs == -9223372036854775807L || relativeTimeUs >= timeUs) {
                    chunkSink.writeSample(blockSize)
                }
            }
        }
    }

    /**
     * Kind 3 and all other kinds differ only in the type of second and in the flag 0 or 1 given to
     * CallbackAdapter. A released session returns an immediate SessionResult(-100) without calling
     * the wrapped source. Otherwise the wrapped source's future is transformed asynchronously
     * through the adapter.
     */
    override fun runCommand(client: PlaybackSession, player: BinderToken, value: Int): Any = when (kind) {
        3 -> {
            val session = first as FormatSource
            val lastItemIndex = second as PlaylistAddJob
            if (client.isReleased()) ContentInfo.immediate(SessionResult(-100)) else TimelineBuilder.transformAsync(
                session.runCommand(client, player, value) as FutureTask2,
                CallbackAdapter(client, player, lastItemIndex, 0),
            )
        }
        else -> {
            val mediaSession = first as FormatSource
            val isInSourceRotation = second as CallbackAdapterRef
            if (client.isReleased()) ContentInfo.immediate(SessionResult(-100)) else TimelineBuilder.transformAsync(
                mediaSession.runCommand(client, player, value) as FutureTask2,
                CallbackAdapter(client, player, isInSourceRotation, 1),
            )
        }
    }

    /**
     * The value is applied to the session for this player before being returned as an already
     * completed future, so the change happens synchronously inside the transform.
     */
    override fun apply(input: Any): FutureTask2 {
        val session = first as PlaybackSession
        val player = second as BinderToken
        val input = input as ContentInfoValue
        session.applyValue(player, input)
        return ContentInfo.immediate(input)
    }

    /**
     * Scores 1 only when the candidate's MIME type equals the format's type or its alternative,
     * and the candidate also reports the format as both supported and functional. Everything else
     * scores 0; for example, a matching MIME type whose support check fails still scores 0.
     */
    override fun score(displayDensity: Any): Int {
        val context = first as Context
        val preferences = second as EngineHolder
        val displayDensity = displayDensity as CandidateInfo
        return when {
            !displayDensity.mimeType.equals(preferences.mimeType) &&
            !displayDensity.mimeType.equals(CodecLookup.alternativeMimeType(preferences)) -> 0

            displayDensity.isFormatSupported(context, preferences, false) &&
            displayDensity.isFormatFunctional(preferences) -> 1

            else -> 0
        }
    }

    /**
     * Always returns exactly one extractor. It is a ChunkSinkHolder around a new parser when the
     * provider's factory supports the format, and an AudioExtractor built on the format otherwise.
     */
    override fun createExtractors(url: Uri, trackType: Map<*, *>?): Array<StreamExtractor> {
        val selection = first as ExtractorProvider
        val value = second as EngineHolder
        return arrayOf<StreamExtractor>(
            if (selection.parserFactory.supportsFormat(value)) ChunkSinkHolder(selection.parserFactory.createParser(value), null)
            else AudioExtractor(value),
        )
    }

    /**
     * This setter and the ones below ignore their argument and return this, so a chain of builder
     * calls still ends on the same object.
     */
    override fun setTranscodingEnabled(isPlaying: Boolean): ExtractorSetFactory = this

    override fun run() {
        val chunkSink = first as CodecHost
        val consumer = second as PathParser
        // Runs process with the host's own config and 0, then publishes the result through
        // resultRef.
        chunkSink.resultRef.set(chunkSink.process(consumer, chunkSink.config, 0))
    }

    override fun setParserFactory(selection: TextParserFactory): ExtractorSetFactory = this

    override fun createTrackSelector(parser: Context): SelectorHandle {
        val player = first as HdrPreference
        val load = second as ExoHost
        // A new selector is made on every call. The host keeps a reference only when
        // retainSelector is set; otherwise only the caller holds it.
        val selection = HdrTrackSelector(parser, player)
        if (load.retainSelector) {
            load.selector = selection
        }
        return selection
    }

    override fun setFlags(error: Int): ExtractorSetFactory = this

    override fun onIterationFinished(host: Any, player: FlagBits) {
        val data = first as ListenerHub
        val format = second as EngineRef
        (host as PlaybackSource).onEvents(format, BatchHolder(player, data.eventTimes))
    }

    /**
     * Kind 14 forwards a load event. Every other kind, including 15 from the secondary
     * constructor, forwards a format change, so second must be LoadData or EngineHolder
     * accordingly.
     */
    override fun invoke(e: Any) = when (kind) {
        14 -> (e as PlaybackSource).onLoadData(first as ViewHandle, second as LoadData)
        else -> (e as PlaybackSource).onFormatChanged(first as ViewHandle, second as EngineHolder)
    }
}
