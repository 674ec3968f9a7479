package com.drarato.compass.network

/**
 * Top-level private, so it is visible only inside this file.
 */
private val FILE_NUMBER = 5
