/*
 * Gives each screen fragment a layout inflated from layoutId() and, once its view exists, a view
 * model of the class named by viewModel(). The view model is scoped to the fragment and built
 * through buildFactory() when that returns a factory, else with the default factory. Subclasses
 * read it through getViewModel() and reach screen switching through the host activity's
 * FragmentNavigator.
 */
package com.app.pdfsign.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProvider.Factory;

import com.app.pdfsign.ui.activity.MainActivity;
import com.app.pdfsign.utils.fragments.FragmentNavigator;

public abstract class BaseFragment<T extends AndroidViewModel>
        extends Fragment
{
    private T mViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(layoutId(), container, false);
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null class means the screen has no view model; getViewModel() then returns null, as it
        // also does before this method runs.
        Class<T> viewModel = viewModel();
        if (viewModel != null) {
            Factory factory = buildFactory();
            if (factory == null) {
                mViewModel = new ViewModelProvider(this).get(viewModel);
            }
            else {
                mViewModel = new ViewModelProvider(this, factory).get(viewModel);
            }
        }
    }

    protected abstract @LayoutRes int layoutId();

    protected  abstract @Nullable Class<T> viewModel();

    public T getViewModel() {
        return mViewModel;
    }

    /**
     * Only valid after onCreateView returned a view, since requireView() throws before that.
     */
    protected <G extends View> G findViewById(int id) {
        return requireView().findViewById(id);
    }

    protected FragmentNavigator getParentActivityNavigator() {
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        return ((MainActivity) requireActivity()).getFragmentNavigator();
    }

    protected @Nullable Factory buildFactory() {
        return null;
    }

    public boolean onBackPressed() {
        return true;
    }
}
