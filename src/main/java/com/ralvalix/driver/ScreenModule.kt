/*
 * Registers the screens with Dagger's Android injection and fills two maps keyed by class. Each
 * listed activity gets a generated subcomponent, which AppActivity.onCreate reaches through
 * AndroidInjection.inject, and an activity not listed here fails at that call. Presenters bound
 * into the Any map are looked up lazily by AppActivity.presenter() under presenterClass(), and the
 * ViewModel bindings feed AppComponent.viewModels(), from which BaseVmFragment builds its view
 * model.
 */
package com.ralvalix.driver

import androidx.lifecycle.ViewModel
import com.ralvalix.driver.ui.main.more.emergency.EmergencyContactActivity
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity
import com.ralvalix.driver.ui.main.more.setting.SettingActivity
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
import com.ralvalix.driver.ui.main.more.setting.ringtone.RingtoneActivity
import com.ralvalix.driver.ui.main.more.setting.shift.ShiftActivity
import com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity
import com.ralvalix.driver.ui.main.mytrips.preferred.PreferredRouteActivity
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity
import dagger.Binds
import dagger.Module
import dagger.android.ContributesAndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import unnamed.BookingPresenter
import unnamed.EarningPresenter
import unnamed.EmergencyContactViewModel
import unnamed.LicensePlatePresenter
import unnamed.PreferredRouteViewModel
import unnamed.ProfilePresenter
import unnamed.ReportBookingDetailPresenter
import unnamed.RingtonePresenter
import unnamed.SettingPresenter
import unnamed.ShiftPresenter

/**
 * The screens' injectors, their presenters by class for AppActivity.presenter() and the view
 * models by class for BaseVmFragment.
 */
@Module
abstract class ScreenModule {
    @ContributesAndroidInjector
    abstract fun profileActivity(): ProfileActivity

    @ContributesAndroidInjector
    abstract fun settingActivity(): SettingActivity

    @ContributesAndroidInjector
    abstract fun licensePlateActivity(): LicensePlateActivity

    @ContributesAndroidInjector
    abstract fun ringtoneActivity(): RingtoneActivity

    @ContributesAndroidInjector
    abstract fun shiftActivity(): ShiftActivity

    @ContributesAndroidInjector
    abstract fun marketFilterActivity(): MarketFilterActivity

    @ContributesAndroidInjector
    abstract fun earningActivity(): EarningActivity

    @ContributesAndroidInjector
    abstract fun reportBookingDetailActivity(): ReportBookingDetailActivity

    /**
     * ContactModule is installed only in this activity's subcomponent, so the nullable
     * EmergencyContact it reads from this activity's intent can reach objects built there, such as
     * the Lazy fragment the activity injects.
     */
    @ContributesAndroidInjector(modules = [EmergencyContactActivity.ContactModule::class])
    abstract fun emergencyContactActivity(): EmergencyContactActivity

    /**
     * Keyed by the view-model class, which must match the type argument BaseVmFragment reads from
     * its subclass, or the lookup in its factory fails.
     */
    @Binds @IntoMap @ClassKey(EmergencyContactViewModel::class)
    abstract fun emergencyContactViewModel(viewModel: EmergencyContactViewModel): ViewModel

    @ContributesAndroidInjector
    abstract fun preferredRouteActivity(): PreferredRouteActivity

    @Binds @IntoMap @ClassKey(PreferredRouteViewModel::class)
    abstract fun preferredRouteViewModel(viewModel: PreferredRouteViewModel): ViewModel

    /**
     * Bound as Any so that all presenters share one map; AppActivity casts the provided object
     * back with presenterClass().cast.
     */
    @Binds @IntoMap @ClassKey(ProfilePresenter::class)
    abstract fun profilePresenter(presenter: ProfilePresenter): Any

    @Binds @IntoMap @ClassKey(SettingPresenter::class)
    abstract fun settingPresenter(presenter: SettingPresenter): Any

    @Binds @IntoMap @ClassKey(LicensePlatePresenter::class)
    abstract fun licensePlatePresenter(presenter: LicensePlatePresenter): Any

    @Binds @IntoMap @ClassKey(RingtonePresenter::class)
    abstract fun ringtonePresenter(presenter: RingtonePresenter): Any

    @Binds @IntoMap @ClassKey(ShiftPresenter::class)
    abstract fun shiftPresenter(presenter: ShiftPresenter): Any

    /**
     * BookingPresenter is in this map and is also handed out directly by AppComponent.
     */
    @Binds @IntoMap @ClassKey(BookingPresenter::class)
    abstract fun bookingPresenter(presenter: BookingPresenter): Any

    @Binds @IntoMap @ClassKey(EarningPresenter::class)
    abstract fun earningPresenter(presenter: EarningPresenter): Any

    @Binds @IntoMap @ClassKey(ReportBookingDetailPresenter::class)
    abstract fun reportBookingDetailPresenter(presenter: ReportBookingDetailPresenter): Any
}
