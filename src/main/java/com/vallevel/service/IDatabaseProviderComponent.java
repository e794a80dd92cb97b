package com.vallevel.service;

import java.util.List;

/**
 * A component that brings several database components into the core database provider.
 */
public interface IDatabaseProviderComponent {

	public List<IDatabaseComponent> getDatabaseComponents();
}
