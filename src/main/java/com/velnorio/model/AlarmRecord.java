package com.velnorio.model;

import java.io.Serializable;

/**
 * One of a boiler's alarm records.
 */
public class AlarmRecord implements Serializable {
}
