package com.minonia.p2p.containers.datacollector;

/**
 * The user's feedback on a transfer ("feedbackrating", "feedbackcomments", "feedbackscore",
 * "InAppFeedback"); reported only when it holds something.
 */
public class UserFeedback extends Section {
}
