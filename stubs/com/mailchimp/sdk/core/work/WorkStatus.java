/*
 * Stand-in for the Mailchimp Android SDK (not the real library): the state of a queued SDK job.
 * A job is ENQUEUED, then RUNNING, and ends FINISHED or FAILED.
 */
package com.mailchimp.sdk.core.work;

public enum WorkStatus {
    ENQUEUED, RUNNING, FINISHED, FAILED
}
