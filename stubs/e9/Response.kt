// The shortened name the await copies use for retrofit's public Response.
package e9

typealias Response = retrofit2.Response<Any?>
