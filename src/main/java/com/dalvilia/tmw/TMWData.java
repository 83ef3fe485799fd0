package com.dalvilia.tmw;

/**
 * The base of the watermark core. The watermark's values themselves live in TMWCore, which its
 * service connection, UI handler and service read.
 */
public abstract class TMWData {
}
