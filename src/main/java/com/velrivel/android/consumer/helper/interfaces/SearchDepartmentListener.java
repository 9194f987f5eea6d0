package com.velrivel.android.consumer.helper.interfaces;

import com.velrivel.android.consumer.model.departments.Department;

/**
 * Hears the department picked in the department search sheet.
 */
public interface SearchDepartmentListener {
    /**
     * Gets both the department and the position it was picked at.
     */
    void onDepartmentSelected(Department department, int position);
}
