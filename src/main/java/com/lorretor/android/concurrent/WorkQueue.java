/*
 * Runs submitted Runnables on a fixed set of worker threads that share one FIFO list, whose
 * monitor guards every access. execute appends a task and wakes one waiting worker; each worker
 * waits while the list is empty, takes the head, then runs it. getInstance lazily creates a shared
 * two-thread instance.
 */
package com.lorretor.android.concurrent;

import java.util.LinkedList;

public class WorkQueue {
    private final int nThreads;
    private final PoolWorker[] threads;
    private final LinkedList queue;
    boolean canAdd = true;
    static private WorkQueue wq = null;
	

	static public WorkQueue getInstance() {
		if (wq == null) {
			wq = new WorkQueue(2);
		}
		return wq;
	}

	public WorkQueue(int nThreads) {
        this.nThreads = nThreads;
        queue = new LinkedList();
        threads =  new PoolWorker[nThreads];

        for (int i=0; i<nThreads; i++) {
            threads[i] = new PoolWorker();
            threads[i].start();
        }
	}
    
    public void execute(Runnable r) {
    	synchronized(queue) {
    		queue.addLast(r);
    		// One notify per added task is enough, because each woken worker removes exactly one
    		// task.
    		queue.notify();
    	}
    }

    public void remove(Runnable r) {
    	synchronized(queue) {
    		queue.remove(r);
    	}
    }

    public void destroy() {
    	canAdd = false;
    }

        public void allow() {
                canAdd = true;
        }

        public void empty() {
        	synchronized(queue) {
        		queue.clear();
        	}
        }

    
    private class PoolWorker extends Thread {
        @Override
        public void run() {
            Runnable r;

            while (true) {
            	r = null;
                synchronized(queue) {
                    // Emptiness is re-checked after waking because another worker may have taken
                    // the task first.
                    while (queue.isEmpty()) {
                        try {
                            queue.wait();
                        }
                        catch (InterruptedException ignored) {
                        }
                    }
                    r = (Runnable) queue.removeFirst();
                }

          	// The task runs outside the lock so other workers can dequeue meanwhile, and catching
          	// RuntimeException keeps this worker alive for later tasks.
          	try {
                    r.run();
                }
                catch (RuntimeException e) {
                	e.printStackTrace();
                } 
            }
        }
    }
}
