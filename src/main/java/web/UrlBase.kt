// The name PlayerHelper.parseManifest uses for the release URL policy (e9.PathParser kind 12), the
// base that manifest APK URLs resolve against.
package web

typealias UrlBase = e9.PathParser
