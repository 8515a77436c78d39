package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

/**
 * Maintains the list of trip tasks belonging to one route.
 *
 */
public class TripTasks {

    private Vector<TripTask> m_tasks;
    private String m_rejected; // comma-separated list of rejected route ids, e.g. "22,23"

    public TripTasks() {
        clear();
    }

    public void clear() {
        m_tasks = new Vector<TripTask>(8);
        clearRejected();
    }

    /**
     * De-serializes from a line. Adds the task to m_tasks if it doesn't exist. Otherwise
     * replaces the existing one.
     */
    public boolean add(String line) {
        boolean ret = false;
        // A line with no "cmd" key is taken as a task line; lines with other commands are ignored
        // and return false.
        String cmd = StrUtils.getParseValue(line, "cmd", "triptask1");
        if (cmd.equalsIgnoreCase("triptask1")) {
            TripTask tt = new TripTask();
            tt.fromString(line);
            ret = add(tt);
        }
        return ret;
    }

    /**
     * adds a TripTask object
     */
    private boolean add(TripTask tt) {
        boolean ret = false;
        if (m_tasks != null && tt != null) {
            // Tasks with id 0 or an invalid id are never stored.
            if (tt.getID() > 0) {
                // Every task must share the route id of the first stored task; a mismatch is
                // recorded in the rejected list and the task is dropped.
                if (validRouteID(tt.getRouteID())) {
                    TripTask existing = get(tt.getID());
                    if (existing == null) {
                        m_tasks.addElement(tt);
                        ret = true;
                    }
                    else {
                        // A task with a known id is merged into the stored one and false is
                        // returned, so true means only a new task was added.
                        existing.copyFrom(tt);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * de-serialize from 'line' and delete the planline identified by 'id'
     */
    public void del(String line) {
        int taskID = StrUtils.getParseValue(line, "id", -1);
        del(taskID);
    }

    /**
     * attempt to delete a planline identified by 'taskID'
     */
    private void del(int taskID) {
        if (taskID >= 0) {
            TripTask task = get(taskID);
            if (task != null) {
                m_tasks.removeElement(task);
            }
        }
    }

    /**
     * returns the planline identified by 'taskID'
     */
    public TripTask get(int taskID) {
        TripTask ret = null;
        for (int i = 0; i < m_tasks.size(); i++) {
            TripTask tt = m_tasks.elementAt(i);
            if (tt != null && tt.getID() == taskID) {
                ret = tt;
                break;
            }
        }
        return ret;
    }

    /**
     * returns the tasks as serialized lines
     */
    public String[] toStrings() {
        String[] ret = new String[m_tasks.size()];
        for (int i = 0; i < m_tasks.size(); i++) {
            TripTask tt = m_tasks.elementAt(i);
            // Each line is prefixed with the command that add(String) expects, so the output can
            // be read back line by line.
            String line = "cmd=triptask1;";
            if (tt != null) {
                line += tt.toString();
            }
            ret[i] = line;
        }
        return ret;
    }

    /**
     * returns the route id of this objects(all of tasks) or 0 if task list is empty
     */
    public long getRouteID() {
        // The route id is taken from the first task, since add keeps every task on one route.
        return (size() <= 0) ? 0 : elementAt(0).getRouteID();
    }

    /**
     * check if given routeID is valid
     */
    private boolean validRouteID(int routeID) {
        // the insertion of task is allowed if the task list is empty
        boolean ret = true;
        if (size() > 0) {
            // check if the task list's routeID is equal to given routeID
            if (elementAt(0).getRouteID() != routeID) {
                // the route id of task list is different than the routeID.
                addRejected(routeID);
                ret = false;
            }
        }
        return ret;
    }

    public void clearRejected() {
        m_rejected = "";
    }

    /**
     * returns a list of route ids rejected because they are different than our records
     */
    public String getRejected() {
        return m_rejected;
    }

    /**
     * add a routeID that is rejected
     * @param routeID      rejected routeID
     */
    private void addRejected(int routeID) {
        if (StrUtils.isEmpty(m_rejected)) {
            m_rejected = String.valueOf(routeID);
        }
        else {
            // The same route id is appended again each time a task from it is rejected, so
            // duplicates can appear in this list.
            m_rejected += ("," + routeID);
        }
    }

    public int size() {
        return m_tasks.size();
    }

    public TripTask elementAt(int index) {
        TripTask ret = null;
        if (index >= 0 && index < m_tasks.size()) {
            ret = m_tasks.elementAt(index);
        }
        return ret;
    }
}
