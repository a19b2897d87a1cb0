// The name TaggedHolder.createAdapter uses for DummyMediaDrm, whose kinds 4 to 12 construct gson's
// default collections.
package app.dispatch

typealias SessionController = DummyMediaDrm
