/*
 * Empty Serializable root that the model and response types here extend.
 */
package com.syremex.network.model;

import java.io.Serializable;

public class GyBaseModel implements Serializable {

}
