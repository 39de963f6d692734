/*
 * Serializable rule set made of a version number and a list of Deny entries, each holding a pid,
 * time zone and name. A Rule can be built only with its version; denies stays null until setDenies
 * is called, so readers must check for null before iterating.
 */
package com.talleto.newpublicapp.been;

import java.io.Serializable;
import java.util.List;

public class Rule implements Serializable {
    private static final long serialVersionUID = 5248552399555436073L;//实现序列化

    private int version;
    /**
     * The list is stored and returned by reference, so a caller that edits the returned list
     * changes this Rule.
     */
    private List<Deny> denies;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<Deny> getDenies() {
        return denies;
    }

    public void setDenies(List<Deny> denies) {
        this.denies = denies;
    }

    /**
     * The only constructor, so a Rule cannot be created without a version.
     */
    public Rule(int version) {
        this.version = version;
    }

    /**
     * Deny is a non-static inner class: each instance holds a hidden reference to the Rule that
     * created it and is built as rule.new Deny(pid, timeZone, name). Serializing a Deny also
     * serializes that enclosing Rule.
     */
    public class Deny implements Serializable {
        private String pid;
        private String timeZone;
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }

        /**
         * The only constructor, so all three values are supplied at creation and can be changed
         * later through the setters.
         */
        public Deny(String pid,String timeZone,String name){
            this.pid = pid;
            this.timeZone =timeZone;
            this.name = name;
        }
    }
}
