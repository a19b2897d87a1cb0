package dev.prilaria.tv.ui

/** A square QR module matrix: [modules] holds [size] rows of [size] cells, true for a dark module. */
class LookupAttempts(val size: Int, val modules: BooleanArray)
