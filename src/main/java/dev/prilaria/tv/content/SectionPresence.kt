// Which accounts have a library section, recorded in the preferences store it holds
// (for example "uploads:<user>" -> true for My videos).
package dev.prilaria.tv.content

import app.dispatch.j0_2

class SectionPresence(val store: j0_2)
