package com.velnorio.model.noritz;

import com.velnorio.model.Boiler;

/**
 * The boiler of the gateways with project code 15604.
 */
public class NoritzBoiler extends Boiler {
}
