/*
 * Runs a list of tasks by calling each one's run in list order on the caller's thread. It has no
 * callback of its own and does not wait for asynchronous tasks to finish.
 */
package cn.dallevan.base.task;

import java.util.ArrayList;
import java.util.List;

public class TaskGroup extends Task {

    private List<Task> tasks;

    public TaskGroup(List<Task> tasks) {
        super(null);
        this.tasks = tasks;
    }

    @Override
    public void run() {
        for (Task task : tasks) {
            task.run();
        }
    }

    public static class TaskGroupBuilder {

        private List<Task> tasks;
        private Task lastTask;

        public TaskGroupBuilder() {
            tasks = new ArrayList<Task>();
        }

        /**
         * Rejects a task already added. build passes this same list to the group, so later add
         * calls change that group's tasks.
         */
        public TaskGroupBuilder add(Task task) {
            if (tasks.contains(task)) {
                throw new IllegalArgumentException("Do not append the same task.");
            }
            lastTask = task;
            tasks.add(lastTask);
            return this;
        }

        public TaskGroup build() {
            return new TaskGroup(tasks);
        }
    }

}
