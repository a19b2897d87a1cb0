package dev.prilaria.tv.update

/** Update state showing a plain [text]. */
data class Message2(val text: String) : UpdateState {
  /**
   * The string reads "Message(…)" instead of the generated "Message2(…)".
   */
  override fun toString(): String = "Message(text=$text)"
}
