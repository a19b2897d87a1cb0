/*
 * Wraps a shared AtomicBoolean and a long; the flag is read on every throwIfCancelled call, so
 * setting it from another thread makes the next check throw.
 */
package dev.prilaria.tv.content.youtube;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/** Cancellation flag handed to a task, with the time measured when the task started. */
public final class CancellationToken
{
 /**
  * DelayedTask fills this with the milliseconds elapsed since its own start time.
  */
 public final long startTime;
 public final AtomicBoolean cancelled;

 /**
  * Throws {@link CancellationException} once the flag is set.
  */
 public final void throwIfCancelled()
 {
  if (cancelled.get()) throw new CancellationException();
 }

 public CancellationToken(final AtomicBoolean cancelled, final long startTime)
 {
  this.cancelled = cancelled;
  this.startTime = startTime;
 }
}
