package com.belsanor.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.belsanor.models.Department;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.UsersService;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.activities.BaseActivity;
import com.belsanor.ui.activities.CertificateHandlerMessages;
import com.belsanor.ui.activities.UserActivity;
import com.belsanor.ui.adapters.AdapterDepartments;

import retrofit2.Response;

/**
 * The hub's People section: the server's departments with their user counts; a tap opens the
 * department's users in UserActivity.
 */
public class DepartmentsFragment extends ListFragmentSimple {

    private BaseList<Department> departments = new BaseList<>();
    private UsersService mUsersService;

    private ListCallback<Department> handlerServiceResponseForGetDepartments = new ListCallback<Department>() {
        @Override
        public void onSuccess(@NonNull BaseList<Department> result, @NonNull Response response) {
            departments = result;
            loadData(new AdapterDepartments(mContext, departments));
        }

        @Override
        public void onFailure(@NonNull ServiceException e) {
            ((BaseActivity) mContext).showDialogError(e);
            ((BaseActivity) mContext).setOnCertificateHandletMessageListener(new CertificateHandlerMessages() {
                @Override
                public void executeRequestAgain() {
                    mUsersService.getDepartments(handlerServiceResponseForGetDepartments);
                }
            });
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUsersService = new UsersService(getContext());
        mUsersService.getDepartments(handlerServiceResponseForGetDepartments);
    }

    @Override
    public void onDestroy() {
        if (mUsersService != null) {
            mUsersService.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void showsItemDetail(int position) {
        Intent intent = new Intent(getActivity(), UserActivity.class);
        intent.putExtra("arg_department", departments.get(position));
        startActivity(intent);
    }

    @Override
    protected void hidesMessageForNoData() {
        mNoData = false;
    }
}
