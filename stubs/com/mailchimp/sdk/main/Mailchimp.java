/*
 * Stand-in for the Mailchimp Android SDK (not the real library): keeps the audience in memory.
 * createOrUpdateContact queues a job that runs on one background thread and returns its id: the job
 * stores the contact's status under its email address and ends FINISHED, or, for an address that
 * is not an email address, stores nothing and ends FAILED. The audience outlives
 * re-initialisation, as the app initialises the SDK on every call.
 */
package com.mailchimp.sdk.main;

import android.util.Patterns;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mailchimp.sdk.api.model.Contact;
import com.mailchimp.sdk.api.model.ContactStatus;
import com.mailchimp.sdk.core.MailchimpSdkConfiguration;
import com.mailchimp.sdk.core.work.WorkStatus;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Mailchimp {

    private static final Map<String, ContactStatus> contacts = new ConcurrentHashMap<>();
    private static final Map<UUID, MutableLiveData<WorkStatus>> jobs = new ConcurrentHashMap<>();
    private static final Executor worker = Executors.newSingleThreadExecutor();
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
        MutableLiveData<WorkStatus> status = new MutableLiveData<>(WorkStatus.ENQUEUED);
        jobs.put(workId, status);
        worker.execute(() -> {
            status.postValue(WorkStatus.RUNNING);
            String email = contact.getEmailAddress();
            if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                status.postValue(WorkStatus.FAILED);
                return;
            }
            contacts.put(email, contact.getContactStatus());
            status.postValue(WorkStatus.FINISHED);
        });
        return workId;
    }

    public LiveData<WorkStatus> getStatusByIdLiveData(UUID workId) {
        return jobs.get(workId);
    }
}
