/*
 * Lets Java code hand a Result on: a raw result value (a plain value, or the failure object that
 * kotlin.ResultKt.createFailure makes) is wrapped as the Result it stands for.
 */
@file:JvmName("RawResult")

package dev.prilaria.tv.content

fun wrapResult(raw: Any?): Any = Result.success(raw)

/** The value of a Result handed on as Any?, or its failure's Throwable. */
fun resultValue(result: Any?): Any? = (result as Result<*>).let { it.exceptionOrNull() ?: it.getOrNull() }

/**
 * The raw form of [result] that Java code reads (the inverse of [wrapResult]): its value, or the
 * failure object that kotlin.ResultKt.createFailure makes for its Throwable.
 */
fun rawResult(result: Result<*>): Any? = result.exceptionOrNull()?.let { createFailure.invoke(null, it) } ?: result.getOrNull()

/** kotlin.ResultKt.createFailure, public to Java but not callable from Kotlin source. */
private val createFailure = Class.forName("kotlin.ResultKt").getMethod("createFailure", Throwable::class.java)
