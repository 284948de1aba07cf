/*
 * Stand-in for the Mailchimp Android SDK (not the real library): keeps the audience in memory.
 * createOrUpdateContact stores the contact's status under its email address at once and returns
 * the id of that job, whose status is FINISHED. The audience outlives re-initialisation, as the
 * app initialises the SDK on every call.
 */
package com.mailchimp.sdk.main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mailchimp.sdk.api.model.Contact;
import com.mailchimp.sdk.api.model.ContactStatus;
import com.mailchimp.sdk.core.MailchimpSdkConfiguration;
import com.mailchimp.sdk.core.work.WorkStatus;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Mailchimp {

    private static final Map<String, ContactStatus> contacts = new ConcurrentHashMap<>();
    private static final Map<UUID, WorkStatus> jobs = new ConcurrentHashMap<>();
    private static Mailchimp instance;

    private final MailchimpSdkConfiguration configuration;

    private Mailchimp(MailchimpSdkConfiguration configuration) {
        this.configuration = configuration;
    }

    public static void initialize(MailchimpSdkConfiguration configuration) {
        instance = new Mailchimp(configuration);
    }

    /** The instance made by the last initialize call. */
    public static Mailchimp sharedInstance() {
        return instance;
    }

    public UUID createOrUpdateContact(Contact contact) {
        UUID workId = UUID.randomUUID();
        contacts.put(contact.getEmailAddress(), contact.getContactStatus());
        jobs.put(workId, WorkStatus.FINISHED);
        return workId;
    }

    public LiveData<WorkStatus> getStatusByIdLiveData(UUID workId) {
        return new MutableLiveData<>(jobs.get(workId));
    }
}
