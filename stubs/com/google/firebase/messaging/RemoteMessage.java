package com.google.firebase.messaging;

/**
 * Stand-in for Firebase's push message; the app reads none of its members.
 */
public class RemoteMessage {
}
