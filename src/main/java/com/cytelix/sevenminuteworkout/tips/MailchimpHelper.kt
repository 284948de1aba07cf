/*
 * Subscribes an email address through the Mailchimp SDK and returns LiveData for watching the
 * background job. On every call, the SDK is configured and initialized before the shared instance
 * is used, and the contact is sent with SUBSCRIBED status.
 */
package com.cytelix.sevenminuteworkout.tips

import android.content.Context
import androidx.lifecycle.LiveData
import com.mailchimp.sdk.api.model.Contact
import com.mailchimp.sdk.api.model.ContactStatus
import com.mailchimp.sdk.core.MailchimpSdkConfiguration
import com.mailchimp.sdk.core.work.WorkStatus
import com.mailchimp.sdk.main.Mailchimp
import java.util.UUID

fun registerEmailOnMailchimp(context : Context, email : String): LiveData<WorkStatus> {

    // Set up Mailchimp configuration and initialize the SDK
    val configuration = MailchimpSdkConfiguration.Builder(context, "YOUR_MAILCHIMP_SDK_KEY")
        .isDebugModeEnabled(false)
        .isAutoTaggingEnabled(true)
        .build()

    Mailchimp.initialize(configuration)

    // Update subscription status
    val newContact = Contact.Builder(email)
        .setContactStatus(ContactStatus.SUBSCRIBED)
        .build()


    // Push the updated subscription status to Mailchimp
    val mailchimp: Mailchimp = Mailchimp.sharedInstance()
    val workId: UUID = mailchimp.createOrUpdateContact(newContact)
    // The caller observes this to learn when the queued work succeeds or fails.
    return mailchimp.getStatusByIdLiveData(workId)
}
