package de.zenvidex.db;

import java.util.Timer;
import java.util.TimerTask;

import de.zenvidex.content.infobit.db.entity.Entity;
import de.zenvidex.oscar.Log;

/** Keeps the connection of an entity open: asks the database something every period ms. */
public class Pinger {

    public Pinger(long period, Object entity) {
        final Entity e = (Entity) entity;
        Timer timer = new Timer("Pinger", true);
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    e.ping();
                } catch (Exception ex) {
                    Log.error("Pinger: database not reached", ex);
                }
            }
        }, period, period);
    }
}
