/*
 * Holds the cloud game's queue data; QueuesBean pairs an index with a priority list and prints
 * both for logging.
 */
package com.micro.cloud.game.mvp.model.entity;

import java.util.List;

/**
 * The cloud game's waiting queues.
 */
public class QueueInfo {

    public static class QueuesBean {
        public int index;
        public List<Integer> priorities;

        public int getIndex() {
            return index;
        }

        public List<Integer> getPriorities() {
            return priorities;
        }

        @Override
        public String toString() {
            return "QueuesBean{index=" + index + ", priorities=" + priorities + "}";
        }
    }
}
