/*
 * Stand-in for the Mailchimp Android SDK (not the real library): the state of a queued SDK job.
 * The stand-in finishes each job as soon as it is queued.
 */
package com.mailchimp.sdk.core.work;

public enum WorkStatus {
    FINISHED
}
