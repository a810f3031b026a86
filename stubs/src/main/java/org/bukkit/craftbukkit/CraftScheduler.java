/* Stand-in for the server's scheduler: sync tasks run on the server thread at their tick, async ones are started on other threads. */
package org.bukkit.craftbukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {

	private final List<Task> tasks = new CopyOnWriteArrayList<>();
	private final List<Future<?>> started = new CopyOnWriteArrayList<>();
	private final ExecutorService threads = Executors.newCachedThreadPool();
	private long current;

	private static final class Task implements BukkitTask {

		final Runnable runnable;
		final boolean async;
		final long period;
		long next;

		Task(Runnable runnable, boolean async, long next, long period) {
			this.runnable = runnable;
			this.async = async;
			this.next = next;
			this.period = period;
		}
	}

	/**
	 * A delay under one tick runs at the next tick; a period under one runs once.
	 */
	private BukkitTask schedule(Runnable runnable, boolean async, long delay, long period) {
		Task task = new Task(runnable, async, current + Math.max(1, delay), period);
		tasks.add(task);
		return task;
	}

	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return schedule(task, false, 0, 0);
	}

	@Override
	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		return schedule(task, true, 0, 0);
	}

	@Override
	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(task, false, delay, period);
	}

	@Override
	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(task, true, delay, period);
	}

	/**
	 * One tick: the server thread calls it 20 times a second.
	 */
	public void tick() {
		current++;
		started.removeIf(Future::isDone);
		for (Task task : tasks) {
			if (task.next <= current) {
				if (task.period > 0) {
					task.next += task.period;
				} else {
					tasks.remove(task);
				}
				if (task.async) {
					started.add(threads.submit(task.runnable));
				} else {
					task.runnable.run();
				}
			}
		}
	}

	/**
	 * Runs the ticks, then waits for the async tasks that they started: what the tests do instead
	 * of sleeping.
	 */
	public void advance(int ticks) throws Exception {
		for (int i = 0; i < ticks; i++) {
			tick();
		}
		for (Future<?> future : started) {
			future.get();
		}
	}
}
