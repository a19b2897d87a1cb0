/* The page navigator under the name the account's deferred actions take it by (ShellPage.shell() hands it out). */
package dev.prilaria.tv

typealias ShellController = app.dispatch.ComponentHolder
