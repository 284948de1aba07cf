package com.quamevio.sdk.api.models.get.MixRating;

/**
 * Answer to GET mix_rating. ApiService declares the call; nothing in the SDK makes it, so no field
 * is read.
 */
public class MixRating {
}
