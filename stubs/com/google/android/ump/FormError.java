/*
 * Stand-in for the User Messaging Platform (consent) SDK, which no registry here serves: only what
 * the app calls. Consent is not required here, no form is offered, and ads may be requested.
 */
package com.google.android.ump;

public class FormError {}
