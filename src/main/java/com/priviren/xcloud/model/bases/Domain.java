package com.priviren.xcloud.model.bases;

import java.io.Serializable;

/**
 * Base of the models: every model can travel in an Intent extra and be listed by the adapters.
 */
public class Domain implements Serializable {
    private static final long serialVersionUID = 1L;
}
