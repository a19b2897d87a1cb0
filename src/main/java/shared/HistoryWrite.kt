/*
 * The player's name for the job that saves a video's watch progress to the guest history
 * (DispatchTask3 kind 2: history, video, watched seconds).
 */
package shared

typealias HistoryWrite = app.dispatch.DispatchTask3
