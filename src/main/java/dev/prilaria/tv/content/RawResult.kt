/*
 * Lets Java code hand a Result on: a raw result value (a plain value, or the failure object that
 * kotlin.ResultKt.createFailure makes) is wrapped as the Result it stands for.
 */
@file:JvmName("RawResult")

package dev.prilaria.tv.content

fun wrapResult(raw: Any?): Any = Result.success(raw)

/** The value of a Result handed on as Any?, or its failure's Throwable. */
fun resultValue(result: Any?): Any? = (result as Result<*>).let { it.exceptionOrNull() ?: it.getOrNull() }
