/*
 * Abstract revision-screen base that adds no members to BaseFragment.
 */
package com.calsara.learning.fragments.revision;

import com.calsara.learning.fragments.BaseFragment;

public abstract class BaseRevisionFragment extends BaseFragment
{
}
