/*
 * Holds an optional TaggedHolder together with an Executor named serial.
 */
package dev.prilaria.tv.content

import app.dispatch.TaggedHolder
import java.util.concurrent.Executor

class ChannelNavigator(val holder: TaggedHolder?, val serial: Executor)
