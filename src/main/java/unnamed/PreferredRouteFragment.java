/*
 * Lets the user type a departure and an arrival, asks PreferredRouteViewModel for matching routes
 * after a short pause, and shows them in a list or a no-route placeholder. On view creation it
 * restores the view model's saved route and searches, or else requests the device location so the
 * view model can look up a zone whose name fills the departure field. The text-change handlers,
 * the saved-route path and the location callback call scheduleDebouncedSearch, which keeps one
 * pending timer in disposable. The routes list is shared with the adapter and refilled in place,
 * and view lookups go through a cache emptied when the view is destroyed.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.qupworld.lib.ui.CustomLayoutManager;
import com.qupworld.lib.ui.ImageView;
import com.rideguidevip.driver.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class PreferredRouteFragment extends BaseVmFragment<PreferredRouteViewModel> {
    /**
     * Maps view ids to views already found in the current view hierarchy; clearViews empties it so
     * views from a destroyed hierarchy are not returned later.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * The same list object is handed to RouteAdapter in setupViews, so showRoutes refills it in
     * place rather than replacing it; setupViews also casts it to ArrayList, which holds because
     * the constructor creates one.
     */
    public final List<RouteItem> routes;

    /**
     * Pending delayed search; scheduling a new one or destroying the view disposes it, so only the
     * last edit runs a search.
     */
    public Disposable disposable;

    @Inject
    public PreferredRouteFragment() {
        this.routes= new ArrayList<>();
    }

    /**
     * Static bridge used by LocationHandler to reach the debounced search.
     */
    public static final void scheduleSearch(PreferredRouteFragment fragment) {
        fragment.scheduleDebouncedSearch();
    }

    /**
     * Called by ArrivalChangeHandler; forwards to applyArrivalChange.
     */
    public static final void onArrivalTextChanged(PreferredRouteFragment fragment, CharSequence charSequence) {
        fragment.applyArrivalChange(charSequence);
    }

    /**
     * Called by DepartureChangeHandler.
     */
    public static final void onDepartureTextChanged(PreferredRouteFragment fragment, CharSequence charSequence) {
        fragment.applyDepartureChange(charSequence);
    }

    /**
     * Runs when the timer fires. The tick value is ignored and both fields are read at that
     * moment, so the search uses the text as it stands after the last edit rather than the text
     * that scheduled it.
     */
    public static final void searchRoutes(PreferredRouteFragment fragment, Long tick) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        PreferredRouteViewModel viewModel = fragment.getViewModel();
        Intrinsics.checkNotNull(viewModel);
        viewModel.findRoutes(String.valueOf(((AppCompatEditText) fragment.findViewCached(R.id.edtDeparture)).getText()),
        String.valueOf(((AppCompatEditText) fragment.findViewCached(R.id.edtArrival)).getText()));
    }

    /**
     * Error callback for the timer subscription; it only prints the stack trace, so a failed timer
     * leaves the screen unchanged.
     */
    public static final void logError(Throwable th) {
        th.printStackTrace();
    }

    /**
     * Receives each routes update from the view model's LiveData. Progress is hidden in both
     * branches. A non-empty list shows the list and title and hides the placeholder, while null or
     * empty does the reverse and leaves the previous items in routes, only hidden.
     */
    public static final void showRoutes(PreferredRouteFragment fragment, List<RouteItem> routes) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View progress = fragment.findViewCached(R.id.progress);
        Intrinsics.checkNotNullExpressionValue(progress, "progress");
        RequestUtils.hide(progress);
        if (routes != null && !routes.isEmpty()) {
            RecyclerView recyclerView = (RecyclerView) fragment.findViewCached(R.id.rcvRoutes);
            Intrinsics.checkNotNullExpressionValue(recyclerView, "rcvRoutes");
            RequestUtils.show(recyclerView);
            TextView textView = (TextView) fragment.findViewCached(R.id.tvTitle);
            Intrinsics.checkNotNullExpressionValue(textView, "tvTitle");
            RequestUtils.show(textView);
            ImageView imageView = (ImageView) fragment.findViewCached(R.id.imvNoRoute);
            Intrinsics.checkNotNullExpressionValue(imageView, "imvNoRoute");
            RequestUtils.hide(imageView);
            com.qupworld.lib.ui.TextView noRouteText = (com.qupworld.lib.ui.TextView) fragment.findViewCached(R.id.tvNoRoute);
            Intrinsics.checkNotNullExpressionValue(noRouteText, "tvNoRoute");
            RequestUtils.hide(noRouteText);
            ((RecyclerView) fragment.findViewCached(R.id.rcvRoutes)).getRecycledViewPool().clear();
            // Clear then addAll keeps the adapter's list reference valid, and notifyDataSetChanged
            // below makes it redraw everything.
            fragment.routes.clear();
            Intrinsics.checkNotNullExpressionValue(routes, "it");
            fragment.routes.addAll(routes);
            RecyclerView routesView = (RecyclerView) fragment.findViewCached(R.id.rcvRoutes);
            if (routesView != null) {
                RecyclerView.Adapter adapter = routesView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            TextView textView = (TextView) fragment.findViewCached(R.id.tvTitle);
            Intrinsics.checkNotNullExpressionValue(textView, "tvTitle");
            RequestUtils.hide(textView);
            RecyclerView recyclerView = (RecyclerView) fragment.findViewCached(R.id.rcvRoutes);
            Intrinsics.checkNotNullExpressionValue(recyclerView, "rcvRoutes");
            RequestUtils.hide(recyclerView);
            com.qupworld.lib.ui.TextView noRouteText = (com.qupworld.lib.ui.TextView) fragment.findViewCached(R.id.tvNoRoute);
            Intrinsics.checkNotNullExpressionValue(noRouteText, "tvNoRoute");
            RequestUtils.show(noRouteText);
            ImageView imageView = (ImageView) fragment.findViewCached(R.id.imvNoRoute);
            Intrinsics.checkNotNullExpressionValue(imageView, "imvNoRoute");
            RequestUtils.show(imageView);
        }
    }

    /**
     * Receives the zone looked up from the device location. A non-empty zone name fills departure
     * with the cursor placed after its last character and returns early, leaving the progress view
     * as it is. A null response or an empty name hides progress and shows the no-route placeholder
     * instead.
     */
    public static final void showZoneName(PreferredRouteFragment fragment, IntercityZoneResponse intercityZoneResponse) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (intercityZoneResponse != null) {
            CharSequence zoneName = intercityZoneResponse.getZoneName();
            if (zoneName != null && zoneName.length() != 0) {
                ((AppCompatEditText) fragment.findViewCached(R.id.edtDeparture)).setText(intercityZoneResponse.getZoneName());
                ((AppCompatEditText) fragment.findViewCached(R.id.edtDeparture)).setSelection(intercityZoneResponse.getZoneName().length());
                return;
            }
        }
        View progress = fragment.findViewCached(R.id.progress);
        Intrinsics.checkNotNullExpressionValue(progress, "progress");
        RequestUtils.hide(progress);
        TextView textView = (TextView) fragment.findViewCached(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(textView, "tvTitle");
        RequestUtils.hide(textView);
        RecyclerView recyclerView = (RecyclerView) fragment.findViewCached(R.id.rcvRoutes);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "rcvRoutes");
        RequestUtils.hide(recyclerView);
        com.qupworld.lib.ui.TextView noRouteText = (com.qupworld.lib.ui.TextView) fragment.findViewCached(R.id.tvNoRoute);
        Intrinsics.checkNotNullExpressionValue(noRouteText, "tvNoRoute");
        RequestUtils.show(noRouteText);
        ImageView imageView = (ImageView) fragment.findViewCached(R.id.imvNoRoute);
        Intrinsics.checkNotNullExpressionValue(imageView, "imvNoRoute");
        RequestUtils.show(imageView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.preferred_frag;
    }

    /**
     * setupViews runs before the saved text is written, so the adapter and handlers are already
     * attached when it is.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        setHasOptionsMenu(true);
        String title = getString(R.string.mode_preferred);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.mode_preferred)");
        setToolbarTitle(title);
        TextView textView = (TextView) findViewCached(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(textView, "tvTitle");
        // Title stays hidden until showRoutes has a non-empty result to show.
        RequestUtils.hide(textView);
        setupViews();
        PreferredRouteViewModel viewModel = getViewModel();
        Intrinsics.checkNotNull(viewModel);
        // A non-null pair gives departure as first and arrival as second; both strings are read
        // with length(), so they are expected to be non-null.
        Pair<String, String> savedRoute = viewModel.getSavedRoute();
        if (savedRoute != null) {
            android.widget.ImageView clearDeparture = (android.widget.ImageView) findViewCached(R.id.imvClearDeparture);
            Intrinsics.checkNotNull(clearDeparture);
            // INVISIBLE, so the clear icon keeps its space while hidden.
            clearDeparture.setVisibility(savedRoute.getFirst().length() == 0 ? View.INVISIBLE : View.VISIBLE);
            android.widget.ImageView clearArrival = (android.widget.ImageView) findViewCached(R.id.imvClearArrival);
            Intrinsics.checkNotNull(clearArrival);
            clearArrival.setVisibility(savedRoute.getSecond().length() == 0 ? View.INVISIBLE : View.VISIBLE);
            ((AppCompatEditText) findViewCached(R.id.edtDeparture)).setText(savedRoute.getFirst());
            ((AppCompatEditText) findViewCached(R.id.edtArrival)).setText(savedRoute.getSecond());
            // Both fields now hold the saved text, so the search uses it; the one-second delay and
            // the length rule still apply.
            scheduleDebouncedSearch();
        }else {
            // No saved route: the zone for the current location fills departure, or, when no
            // location is available, the handler searches with whatever the fields hold.
            requestLocation(new LocationHandler());
        }

        // Observers are tied to the view lifecycle owner, so they stop when the view is destroyed
        // and are not doubled when it is recreated.
        viewModel.getRoutes().observe(getViewLifecycleOwner(), routeList -> showRoutes(this, routeList));
        viewModel.getZone().observe(getViewLifecycleOwner(), zone -> showZoneName(this, zone));
    }

    /**
     * Compares untrimmed lengths, so a field holding only spaces does not count as empty here.
     */
    public final boolean areFieldsEmpty() {
        return String.valueOf(((AppCompatEditText) findViewCached(R.id.edtDeparture)).getText()).length() == 0 &&
        String.valueOf(((AppCompatEditText) findViewCached(R.id.edtArrival)).getText()).length() == 0;
    }

    // Searches after a one-second delay when both fields are empty or either trimmed field has at least 3 characters
    public final void scheduleDebouncedSearch() {
        Editable departure = ((AppCompatEditText) findViewCached(R.id.edtDeparture)).getText();
        Editable arrival = ((AppCompatEditText) findViewCached(R.id.edtArrival)).getText();
        // Example: departure " ab " trims to "ab", length 2, and arrival is empty, so the fields
        // are not both empty, neither side is ready, and no search is scheduled; departure "abc"
        // would schedule one.
        boolean departureReady = departure != null && StringsKt.trim(departure).length() >= 3;
        boolean arrivalReady = arrival != null && StringsKt.trim(arrival).length() >= 3;
        if (areFieldsEmpty() || departureReady || arrivalReady) {
            // The earlier timer is disposed before a new one is stored; otherwise both would fire
            // and search twice.
            if (this.disposable != null) {
                this.disposable.dispose();
            }
            // Results are observed on the main thread because searchRoutes reads the EditText
            // views.
            this.disposable = Single.timer(1000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> searchRoutes(this, value), PreferredRouteFragment::logError);

        }
    }

    /**
     * Called once per view creation from onViewCreated; connects the adapter, layout manager, text
     * handlers and the clear and swap buttons to the current hierarchy's views.
     */
    public final void setupViews() {
        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.rcvRoutes);
        ArrayList<RouteItem> routeList = (ArrayList<RouteItem>)this.routes;
        RouteClickHandler routeClickHandler = new RouteClickHandler();
        RouteAdapter adapter = new RouteAdapter(routeList, routeClickHandler);
        recyclerView.setAdapter(adapter);
        Context context = recyclerView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        recyclerView.setLayoutManager(new CustomLayoutManager(context));
        AppCompatEditText departureField = (AppCompatEditText) findViewCached(R.id.edtDeparture);
        Intrinsics.checkNotNullExpressionValue(departureField, "edtDeparture");
        RequestUtils.onTextChanged(departureField, new DepartureChangeHandler());
        AppCompatEditText arrivalField = (AppCompatEditText) findViewCached(R.id.edtArrival);
        Intrinsics.checkNotNullExpressionValue(arrivalField, "edtArrival");
        RequestUtils.onTextChanged(arrivalField, new ArrivalChangeHandler());
        android.widget.ImageView clearDeparture = (android.widget.ImageView) findViewCached(R.id.imvClearDeparture);
        Intrinsics.checkNotNullExpressionValue(clearDeparture, "imvClearDeparture");
        RequestUtils.onClick(clearDeparture, new ClearDepartureHandler());
        android.widget.ImageView clearArrival = (android.widget.ImageView) findViewCached(R.id.imvClearArrival);
        Intrinsics.checkNotNullExpressionValue(clearArrival, "imvClearArrival");
        RequestUtils.onClick(clearArrival, new ClearArrivalHandler());
        android.widget.ImageView swap = (android.widget.ImageView) findViewCached(R.id.imvSwap);
        Intrinsics.checkNotNullExpressionValue(swap, "imvSwap");
        RequestUtils.onClick(swap, new SwapHandler());
    }

    /**
     * Cancels any pending search first, so an edit that leaves both fields short and not both
     * empty ends with no search pending. The argument only drives the clear icon, which turns
     * INVISIBLE for null or empty text.
     */
    public final void applyArrivalChange(CharSequence charSequence) {
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        android.widget.ImageView imageView = (android.widget.ImageView) findViewCached(R.id.imvClearArrival);
        Intrinsics.checkNotNull(imageView);
        imageView.setVisibility(charSequence == null || charSequence.length() == 0 ? View.INVISIBLE : View.VISIBLE);
        scheduleDebouncedSearch();
    }

    /**
     * Same steps as applyArrivalChange, applied to the departure field and its clear icon.
     */
    public final void applyDepartureChange(CharSequence charSequence) {
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        android.widget.ImageView imageView = (android.widget.ImageView) findViewCached(R.id.imvClearDeparture);
        Intrinsics.checkNotNull(imageView);
        imageView.setVisibility(charSequence == null || charSequence.length() == 0 ? View.INVISIBLE : View.VISIBLE);
        scheduleDebouncedSearch();
    }


    /**
     * Called from onDestroyView after the timer is disposed.
     */
    @Override
    public void clearViews() {
        this.viewCache.clear();
    }

    // Looks a view up by id once and caches it
    public View findViewCached(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        // Only hits are cached; an id that is missing, or a call made while getView() is null,
        // returns null and is looked up again next time.
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    map.put(id, view);
                }
            } else {
                view = null;
            }
        }
        return view;
    }


    /**
     * Disposes the pending timer so searchRoutes cannot run against views that are gone, then
     * empties the view cache tied to this hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.disposable != null) {
            this.disposable.dispose();
        }
        clearViews();
    }

    /**
     * Kotlin Function1 passed to RouteAdapter; a tapped route goes straight to the view model's
     * selectRoute.
     */
    private final class RouteClickHandler extends Lambda implements Function1 {

        RouteClickHandler() {
            super(1);
        }

        /**
         * Untyped bridge required by Function1: casts the argument, calls the typed invoke and
         * returns Unit.
         */
        @Override
        public Object invoke(Object o) {
            invoke((RouteItem) o);
            return Unit.INSTANCE;
        }

        public final void invoke(RouteItem route) {
            Intrinsics.checkNotNullParameter(route, "it");
            PreferredRouteViewModel viewModel = getViewModel();
            Intrinsics.checkNotNull(viewModel);
            viewModel.selectRoute(route);
        }
    }


    /**
     * Receives the new departure text from RequestUtils.onTextChanged as a String and passes it on
     * to applyDepartureChange.
     */
    private final class DepartureChangeHandler extends Lambda implements Function1 {

        DepartureChangeHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((String) o);
            return Unit.INSTANCE;
        }

        public final void invoke(String str) {
            Intrinsics.checkNotNullParameter(str, "it");
            onDepartureTextChanged(PreferredRouteFragment.this, str);
        }
    }


    /**
     * Arrival counterpart of DepartureChangeHandler.
     */
    private final class ArrivalChangeHandler extends Lambda implements Function1 {

        ArrivalChangeHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((String) o);
            return Unit.INSTANCE;
        }


        public final void invoke(String str) {
            Intrinsics.checkNotNullParameter(str, "it");
            onArrivalTextChanged(PreferredRouteFragment.this, str);
        }
    }

    /**
     * Clears the departure Editable in place rather than replacing it, then hides the clear icon
     * with RequestUtils.hide.
     */
    private final class ClearDepartureHandler extends Lambda implements Function1 {

        ClearDepartureHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }


        public final void invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            Editable text = ((AppCompatEditText) findViewCached(R.id.edtDeparture)).getText();
            if (text != null) {
                text.clear();
            }
            android.widget.ImageView imageView = (android.widget.ImageView) findViewCached(R.id.imvClearDeparture);
            Intrinsics.checkNotNullExpressionValue(imageView, "imvClearDeparture");
            RequestUtils.hide(imageView);
        }
    }

    /**
     * Same as ClearDepartureHandler, for the arrival field.
     */
    private final class ClearArrivalHandler extends Lambda implements Function1 {

        ClearArrivalHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            Editable text = ((AppCompatEditText) findViewCached(R.id.edtArrival)).getText();
            if (text != null) {
                text.clear();
            }
            android.widget.ImageView imageView = (android.widget.ImageView) findViewCached(R.id.imvClearArrival);
            Intrinsics.checkNotNullExpressionValue(imageView, "imvClearArrival");
            RequestUtils.hide(imageView);
        }
    }

    private final class SwapHandler extends Lambda implements Function1 {

        SwapHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        /**
         * Both Editables are read before either field is set, so each field receives the other's
         * earlier text.
         */
        public final void invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            Editable departure = ((AppCompatEditText) findViewCached(R.id.edtDeparture)).getText();
            Editable arrival = ((AppCompatEditText) findViewCached(R.id.edtArrival)).getText();
            ((AppCompatEditText) findViewCached(R.id.edtDeparture)).setText(arrival);
            ((AppCompatEditText) findViewCached(R.id.edtArrival)).setText(departure);
        }
    }

    /**
     * Location callback passed to requestLocation when no saved route exists.
     */
    private final class LocationHandler extends Lambda implements Function1 {

        LocationHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((Location) o);
            return Unit.INSTANCE;
        }

        public final void invoke(Location location) {
            // The callback may arrive after the fragment is detached; findViewCached and
            // getViewModel are not reached then.
            if (!isAdded()) {
                return;
            }
            if (location != null) {
                String latitude = String.valueOf(location.getLatitude());
                String longitude = String.valueOf(location.getLongitude());
                PreferredRouteViewModel viewModel = getViewModel();
                if (viewModel != null) {
                    // Longitude comes first: latitude 10.5 and longitude 106.7 give "106.7,10.5".
                    viewModel.loadZone(longitude + "," + latitude);
                }
            } else {
                // Without a location, progress is hidden and the normal debounced search runs;
                // with both fields still empty it searches with two empty strings a second later.
                View progress = findViewCached(R.id.progress);
                Intrinsics.checkNotNullExpressionValue(progress, "progress");
                RequestUtils.hide(progress);
                scheduleSearch(PreferredRouteFragment.this);
            }
        }
    }

}
