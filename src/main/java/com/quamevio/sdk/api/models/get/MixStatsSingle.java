package com.quamevio.sdk.api.models.get;

/**
 * Play statistics of one mix when mix_stats is read as a single object. ApiService declares the
 * call; nothing in the SDK makes it, so no field is read.
 */
public class MixStatsSingle {
}
