/*
 * Stand-in for the Mailchimp Android SDK (not the real library): an audience contact, an email
 * address with its subscription status, built by Contact.Builder.
 */
package com.mailchimp.sdk.api.model;

public class Contact {

    private final String emailAddress;
    private final ContactStatus contactStatus;

    private Contact(Builder builder) {
        emailAddress = builder.emailAddress;
        contactStatus = builder.contactStatus;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public ContactStatus getContactStatus() {
        return contactStatus;
    }

    public static class Builder {

        private final String emailAddress;
        private ContactStatus contactStatus;

        public Builder(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public Builder setContactStatus(ContactStatus contactStatus) {
            this.contactStatus = contactStatus;
            return this;
        }

        public Contact build() {
            return new Contact(this);
        }
    }
}
