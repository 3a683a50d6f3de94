package com.evdavan.sdk.bean;

import java.util.List;

/**
 * A page of a forum's threads (module forumdisplayflow), each its subject and author.
 */
public class ForumFlow {

    private List<Thread> threads;

    public List<Thread> getThreads() {
        return threads;
    }

    public static class Thread {

        private String subject;
        private String author;

        public String getSubject() {
            return subject;
        }

        public String getAuthor() {
            return author;
        }
    }
}
