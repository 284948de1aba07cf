/*
 * Stand-in for the Mailchimp Android SDK (not the real library): a contact's subscription status.
 */
package com.mailchimp.sdk.api.model;

public enum ContactStatus {
    SUBSCRIBED
}
