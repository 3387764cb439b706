/*
 * Empty subclass of BaseTracedService that adds no members of its own.
 */
package com.quabevia.hula.service;

import com.quabevia.hula.base.BaseTracedService;

public class BaseService extends BaseTracedService {


}
