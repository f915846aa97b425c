/*
 * Shows one layout resource picked by the caller: newInstance puts the resource id into the
 * argument bundle, onCreate reads it back into layoutResId, and onCreateView inflates it.
 */
package com.zenlanor.fuelcy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class LayoutFragment extends Fragment
{

    private int layoutResId;

    public LayoutFragment()
    {
    }

    /**
     * The id travels in the arguments, not a constructor parameter, because the framework
     * recreates fragments through the empty constructor and restores their arguments with them.
     */
    static LayoutFragment newInstance(int i)
    {
        LayoutFragment layoutfragment = new LayoutFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layoutResId", i);
        layoutfragment.setArguments(bundle);
        return layoutfragment;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if (getArguments() != null && getArguments().containsKey("layoutResId"))
        {
            layoutResId = getArguments().getInt("layoutResId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        return layoutinflater.inflate(layoutResId, viewgroup, false);
    }
}
